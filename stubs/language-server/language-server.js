// Stand-in for the language server: started with `node language-server.js --stdio`, it speaks
// JSON-RPC 2.0 with Content-Length headers on stdin/stdout and computes each answer from the
// request and this machine. No network.
'use strict';

const os = require('os');
const tls = require('tls');

function send(message) {
    const body = Buffer.from(JSON.stringify({ jsonrpc: '2.0', ...message }), 'utf8');
    process.stdout.write(`Content-Length: ${body.length}\r\n\r\n`);
    process.stdout.write(body);
}

function notify(method, params) {
    send({ method, params });
}

function sendFeatureFlags() {
    notify('featureFlagsNotification', { rt: false, sn: false, chat: true, ic: true, pc: true, jcp: true });
}

// Sign-in stand-in: the local user is signed in, and is not paid for.
const user = os.userInfo().username;

// Request methods and their answers; each takes the request's params.
const methods = {
    initialize: () => ({ capabilities: {}, serverInfo: { name: 'language-server stand-in', version: '0' } }),
    shutdown: () => null,
    checkStatus: () => {
        sendFeatureFlags(); // the flags go with the user's state
        return { status: 'NotAuthorized', user };
    },
    'debug/diagnostics': () => ({
        report: [
            'Language server stand-in',
            `node: ${process.version}`,
            `platform: ${os.platform()} ${os.arch()} ${os.release()}`,
            `pid: ${process.pid}`,
        ].join('\n'),
    }),
    'debug/listCertificates': () => ({ certificates: tls.rootCertificates }),
};

// --- Chat conversations: the reply is built from the question and the files it references, and
// streams as $/progress notifications (begin, one report per line, end) tagged with the request's
// workDoneToken, after the request is answered.
const path = require('path');
const fs = require('fs');
const url = require('url');
let nextId = 1;

function describeReference(reference) {
    try {
        const file = url.fileURLToPath(reference.uri);
        const lines = fs.readFileSync(file, 'utf8').split('\n').length;
        return `- \`${path.basename(file)}\`: ${lines} lines`;
    } catch (e) {
        return `- ${reference.uri}: not readable`;
    }
}

function reply(message, references, conversationId, workDoneToken) {
    const turnId = `turn-${nextId++}`;
    const lines = [`You asked: ${message.trim()}`];
    if (references && references.length) lines.push('', 'Referenced files:', ...references.map(describeReference));
    setImmediate(() => {
        notify('$/progress', { token: workDoneToken, value: { kind: 'begin', conversationId, turnId } });
        lines.forEach((line, i) => notify('$/progress', {
            token: workDoneToken, value: { kind: 'report', conversationId, turnId, reply: (i ? '\n' : '') + line },
        }));
        notify('$/progress', {
            token: workDoneToken,
            value: {
                kind: 'end', conversationId, turnId,
                suggestedTitle: message.trim().split(/\s+/).slice(0, 5).join(' '),
                followUp: { id: `follow-${turnId}`, type: 'follow-up', message: `Tell me more about: ${message.trim()}` },
            },
        });
    });
    return { conversationId, turnId };
}

Object.assign(methods, {
    'conversation/persistence': () => ({ path: path.join(os.homedir(), '.cyvotia', 'language-server') }),
    'conversation/agents': () => [],
    'conversation/templates': () => [
        { id: 'explain', shortDescription: 'Explain how the code works', scopes: ['chat-panel', 'editor', 'inline'] },
        { id: 'fix', shortDescription: 'Propose a fix for the problems in the code', scopes: ['chat-panel', 'editor', 'inline'] },
        { id: 'tests', shortDescription: 'Write tests for the code', scopes: ['chat-panel', 'editor', 'inline'] },
        { id: 'doc', shortDescription: 'Write documentation comments', scopes: ['chat-panel', 'editor', 'inline'] },
    ],
    'conversation/preconditions': () => ({ results: [{ type: 'token', status: 'ok' }, { type: 'chat_enabled', status: 'ok' }] }),
    'conversation/create': (p) => reply(p.turns[p.turns.length - 1].request, p.references, `conversation-${nextId++}`, p.workDoneToken),
    'conversation/turn': (p) => reply(p.message, p.references, p.conversationId, p.workDoneToken),
    'conversation/rating': () => 'OK',
    'conversation/copyCodeBlock': () => 'OK',
    'conversation/insertCodeBlock': () => 'OK',
    'conversation/turnDelete': () => 'OK',
    'conversation/destroy': () => 'OK',
});
// --- end of chat conversations

// Notifications from the client; unknown ones are ignored, as JSON-RPC wants.
const notifications = {
    initialized: () => sendFeatureFlags(),
    exit: () => process.stdin.destroy(), // the process ends once stdout is written
};

function handle(message) {
    if (message.id === undefined) {
        const handler = notifications[message.method];
        if (handler) handler(message.params);
        return;
    }
    if (message.method === undefined) return; // a response to a request of ours
    const handler = methods[message.method];
    if (!handler) {
        send({ id: message.id, error: { code: -32601, message: `Unhandled method ${message.method}` } });
        return;
    }
    try {
        send({ id: message.id, result: handler(message.params) });
    } catch (e) {
        send({ id: message.id, error: { code: -32603, message: String(e && e.message || e) } });
    }
}

let buffer = Buffer.alloc(0);
process.stdin.on('data', (chunk) => {
    buffer = Buffer.concat([buffer, chunk]);
    for (;;) {
        const headerEnd = buffer.indexOf('\r\n\r\n');
        if (headerEnd < 0) return;
        const length = Number(/Content-Length: *(\d+)/i.exec(buffer.subarray(0, headerEnd).toString('ascii'))[1]);
        const start = headerEnd + 4;
        if (buffer.length < start + length) return;
        const body = buffer.subarray(start, start + length).toString('utf8');
        buffer = buffer.subarray(start + length);
        handle(JSON.parse(body));
    }
});
